/*
 * Empty class in the map package that declares no fields or methods.
 */
package com.valtarel.remote.ui.common.map;

public class OverlayTemplateFactory {
}
