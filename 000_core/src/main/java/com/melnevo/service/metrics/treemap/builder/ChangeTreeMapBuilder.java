package com.melnevo.service.metrics.treemap.builder;

import java.awt.Color;

/** The tree maps of changes; holds their colours. */
public class ChangeTreeMapBuilder {

	/** Colour of deleted files. */
	public static final Color DELETED_COLOR = Color.GRAY;
}
