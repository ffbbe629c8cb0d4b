/*
 * Carries one int, one boolean, an optional OperationResult and an Intent array through a Parcel;
 * the constructor reads the fields in the same order writeToParcel writes them, and CREATOR builds
 * instances from a Parcel.
 */
package com.norterex.mechanoid.ops;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

class OperationExecutor$OpInfo implements Parcelable {
	int a = 0;
	boolean b = false;
	OperationResult c = null;
	public Intent[] d;
	
	OperationExecutor$OpInfo(Parcel parcel) {
		a = parcel.readInt();
		b = parcel.readInt() > 0;
		
		c = parcel.readParcelable(OperationResult.class.getClassLoader());
		
		// The array length is read first so the array can be sized before readTypedArray fills it.
		d = new Intent[parcel.readInt()];
		parcel.readTypedArray(d, Intent.CREATOR);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(a);
		out.writeInt(b ? 1 : 0);
		
		out.writeParcelable(c, 0);
		
		// d must be non-null here, since its length is written ahead of the typed array.
		out.writeInt(d.length);
		out.writeTypedArray(d, 0);
	}
	
	public static final Parcelable.Creator<OperationExecutor$OpInfo> CREATOR
		= new g();
}
