/*
 * Subclasses FileProvider and adds no members of its own.
 */
package com.elvivio.zjt.utils;

import androidx.core.content.FileProvider;

public class AppProvider extends FileProvider {


}
