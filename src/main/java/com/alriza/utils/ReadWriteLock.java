package com.alriza.utils;

/**
 * Writers take priority: new readers wait while any writer is waiting, though readers that already
 * hold the lock continue. No owner is recorded, so done() releases whatever is held, whichever
 * thread calls it.
 */
public class ReadWriteLock{
    // Use in thread.wait and thread.notify
    // Condition are changed that time we will try to unblock other one.
    private final Object objLock = new Object();
    // Maintain how many thread does exist that want to write : if 0 means no one
    private int waitingForTryWrite;
    // Number of threads currently holding the read lock.
    private int readLockGiven;
    // State to store the current write lock status
    private boolean  isWriteLockGiven = false;

    /**
     * Wait to get the ReadLock if anyone else has the write lock or anyone else is waiting for the write lock
     */
    public void getReadLock(){
        synchronized(objLock){
            // Check with while loop, because of spurious wakeups
            while(isWriteLockGiven || waitingForTryWrite > 0){
                try {
                    objLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            //This can be (readLockGiven++)
            readLockGiven = readLockGiven + 1;
        }
        System.out.println("getReadLock");
    }

    /**
     * Wait to get the WriteLock if anyone else has the read lock or anyone else has the write lock
     */
    public void getWriteLock(){
        synchronized(objLock){
            // Counted before waiting, so readers arriving meanwhile block. It is decremented only
            // after the lock is taken.
            waitingForTryWrite++;
            while(isWriteLockGiven || readLockGiven > 0){
                try{
                    objLock.wait();
                }catch(InterruptedException e){
                    e.printStackTrace();
                }
            }
            isWriteLockGiven = true;
            waitingForTryWrite--;
        }
        System.out.println("getWriteLock");
    }

    /**
     * this singular method is to release the either lock(read or write) based on what has called 
     */
    public void done(){
        synchronized(objLock){
            // Extra calls are ignored, so readLockGiven never goes below 0.
            if(readLockGiven == 0 && isWriteLockGiven == false){
                System.out.println("NO Thread given Lock. Invalid to release the lock.");
                return;
            }
            // A writer holds the lock only when readLockGiven is 0, so checking the write flag
            // first tells the two cases apart.
            if(isWriteLockGiven == true){
                isWriteLockGiven = false;
            }else{
            //This can be (readLockGiven--)
                readLockGiven = readLockGiven - 1;
            }
            // Readers and writers wait on the same monitor, so all are woken and each rechecks its
            // own condition.
            objLock.notifyAll();
        }
        System.out.println("done");
    }
}
