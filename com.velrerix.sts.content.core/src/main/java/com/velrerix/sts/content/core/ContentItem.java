package com.velrerix.sts.content.core;

import com.velrerix.sts.content.core.util.Descriptor;

/**
 * An item of the content that the IDE offers, such as a sample project.
 */
public class ContentItem {

	private final Descriptor descriptor;

	public ContentItem(Descriptor descriptor) {
		this.descriptor = descriptor;
	}

	public String getId() {
		return descriptor.getId();
	}

	public String getName() {
		return descriptor.getName();
	}

	public Descriptor getDescriptor() {
		return descriptor;
	}

}
