/*
 * Holds one saved favourite (route, station, display strings and a group and direction) as a row
 * of the table named "FavEntity", and makes it Parcelable so it can be passed between Android
 * components. The Parcel constructor and writeToParcel must handle the same fields in the same
 * order, because a parcel is read back strictly in sequence. id is read-only here and never
 * parcelled, so a copy rebuilt through CREATOR has a null id even if the sender had one.
 */
package com.alriza.bus.entity.sugar;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.dsl.Table;

@Table(name = "FavEntity")
public class FavEntity implements Parcelable {
	
    /**
     * Row key; it has no setter in this class and is left out of the parcel, so getId() on an
     * unparcelled copy returns null.
     */
    private Long id;

	int sid;
	String routeid;
	String stationid;
	String routename;
	String stationname;
	String title;
	String fastparams;
	String fastcolors;
	String kongtiaoParams;
	boolean del;
	String groupName;
	int direction;
	
	public Long getId() {
		return id;
	}
	
	public FavEntity() {
		super();
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding or moving a field means
	 * changing both places at the same position, or every later field is read as the wrong value.
	 */
	public FavEntity(Parcel in) {
		sid = in.readInt();
		routeid = in.readString();
		stationid = in.readString();
		routename = in.readString();
		stationname = in.readString();
		title = in.readString();
		fastparams = in.readString();
		fastcolors = in.readString();
		kongtiaoParams = in.readString();
		// del is stored as an int, so 1 becomes true and any other value, including 0, becomes
		// false.
		del = in.readInt()==1;
		groupName = in.readString();
		direction = in.readInt();
	}
	
	/**
	 * The Parcelable mechanism looks up this static CREATOR field to rebuild instances and arrays
	 * from a parcel.
	 */
	public static final Creator<FavEntity> CREATOR = new Creator<FavEntity>() {
		
		@Override
		public FavEntity createFromParcel(Parcel source) {
			return new FavEntity(source);
		}
		
		@Override
		public FavEntity[] newArray(int size) {
			return new FavEntity[size];
		}
	};
	
	@Override
	public int describeContents() {
		// 0 means the parcel carries no file descriptors.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(sid);
		dest.writeString(routeid);
		dest.writeString(stationid);
		dest.writeString(routename);
		dest.writeString(stationname);
		dest.writeString(title);
		dest.writeString(fastparams);
		dest.writeString(fastcolors);
		dest.writeString(kongtiaoParams);
		// Writes the boolean as 1 or 0, matching the int check in the Parcel constructor.
		dest.writeInt(del?1:0);
		dest.writeString(groupName);
		dest.writeInt(direction);
	}

	public String getGroupName() {
		return groupName;
	}
	
	public void setDirection(int direction){this.direction =direction;}

	
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	
	public int getDirection(){return direction;}

	@Override
	public String toString() {
		// id appears here as "null" for objects rebuilt from a parcel, since it is not restored.
		return "FavEntity{" +
				"id=" + id +
				", sid=" + sid +
				", routeid='" + routeid + '\'' +
				", stationid='" + stationid + '\'' +
				", routename='" + routename + '\'' +
				", stationname='" + stationname + '\'' +
				", title='" + title + '\'' +
				", fastparams='" + fastparams + '\'' +
				", fastcolors='" + fastcolors + '\'' +
				", kongtiaoParams='" + kongtiaoParams + '\'' +
				", groupName='" + groupName + '\'' +
				", direction=" + direction +
				", del=" + del +
				'}';
	}

	public String getKongtiaoParams() {
		return kongtiaoParams;
	}

	public void setKongtiaoParams(String kongtiaoParams) {
		this.kongtiaoParams = kongtiaoParams;
	}

	public String getFastcolors() {
		return fastcolors;
	}

	public void setFastcolors(String fastcolors) {
		this.fastcolors = fastcolors;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}


	public String getRouteid() {
		return routeid;
	}

	public void setRouteid(String routeid) {
		this.routeid = routeid;
	}

	public String getStationid() {
		return stationid;
	}

	public void setStationid(String stationid) {
		this.stationid = stationid;
	}

	public String getRoutename() {
		return routename;
	}

	public void setRoutename(String routename) {
		this.routename = routename;
	}

	public String getStationname() {
		return stationname;
	}

	public void setStationname(String stationname) {
		this.stationname = stationname;
	}

	public String getFastparams() {
		return fastparams;
	}

	public void setFastparams(String fastparams) {
		this.fastparams = fastparams;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isDel() {
		return del;
	}

	public void setDel(boolean del) {
		this.del = del;
	}

}
