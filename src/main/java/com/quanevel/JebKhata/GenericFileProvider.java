/*
 * Subclasses FileProvider with no added behaviour, so it inherits everything unchanged.
 */
package com.quanevel.JebKhata;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
