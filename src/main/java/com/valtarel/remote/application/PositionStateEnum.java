package com.valtarel.remote.application;

/** Describes the current state the vehicle position holds. */
public enum PositionStateEnum {
   /** Initial state. */
   UNKNOWN,
   /** The vehicle position exists but is too far away. */
   TOOFARAWAY,
   /** The vehicle position is known. */
   KNOWN;
}
