package org.dalrodex.it4;

/** A bean whose only method is a setter, so reflectasm puts it at method index 0. */
public class Name {
	public String name;

	public void setName(String name) { this.name = name; }
}
