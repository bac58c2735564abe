package com.alriza.chat;

import android.view.View;

/*
 * Placeholder until its issue brings the real file of the same name into the build (see pom.xml,
 * execution "pending"): only the members the old MainActivity and MenuFragment name. Delete it then.
 */
public class FaceRelativeLayout {
	public static boolean face_state = false;
	public static View faceView;
}
