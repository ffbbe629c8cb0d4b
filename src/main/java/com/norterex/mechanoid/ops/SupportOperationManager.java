/*
 * Deprecated subclass of OperationManagerBase that adds no members.
 */
package com.norterex.mechanoid.ops;

@Deprecated
public class SupportOperationManager extends OperationManagerBase {

}
