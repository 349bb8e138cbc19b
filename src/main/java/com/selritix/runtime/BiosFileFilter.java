/*
 * Wraps EmucoreInitKt.acceptCopyableFile as a java.io.FileFilter, so it can be handed to
 * File.listFiles.
 */
package com.selritix.runtime;

import java.io.File;
import java.io.FileFilter;

public final class BiosFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        return EmucoreInitKt.acceptCopyableFile(file);
    }
}
