package com.renretro.structureviews.ui;

import com.renretro.model.common.util.Unobfuscated;

public interface ViewMarker extends Unobfuscated {}
