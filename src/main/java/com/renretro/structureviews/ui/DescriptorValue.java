/*
 * Lets FilePropertySource find an extra property by id and read its value.
 */
package com.renretro.structureviews.ui;

interface DescriptorValue {

	public Object getValue();

	public Object getId();

}
