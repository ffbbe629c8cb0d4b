/*
 * Names the two lock states this code distinguishes: locked and unlocked.
 */
package com.valtarel.remote.application;

public enum LockStateEnum {
	LOCKED, UNLOCKED;
}
