package org.dalrodex.it7;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.dalrodex.core.JkasFileListener;

/** A file listener job; returns the watched file's description and new content. */
public class Watch extends JkasFileListener {
	public String changed() throws Exception {
		return getDescription() + " " + new String(Files.readAllBytes(Paths.get(getPath())), "UTF-8");
	}
}
