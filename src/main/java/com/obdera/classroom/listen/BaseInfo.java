/*
 * Shared base holding a name and an enabled flag that starts as true.
 */
package com.obdera.classroom.listen;

public class BaseInfo {
	public String name;
	public boolean enabled = true;
}
