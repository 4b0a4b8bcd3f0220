/*
 * Builds the map from value string to constant that ScrollRendererScrollbarPosition.parse uses,
 * and serves as its lazy initializer, so the map is built only on first use.
 */
package com.telnetro.readingsystem.renderer

internal object ScrollRendererScrollbarPositionValueMapInitializer : () -> HashMap<String, ScrollRendererScrollbarPosition> {
    override fun invoke(): HashMap<String, ScrollRendererScrollbarPosition> {
        val map = HashMap<String, ScrollRendererScrollbarPosition>();
        for (v in ScrollRendererScrollbarPosition.values()) {
            map[v.value] = v;
        }
        return map;
    }
};
