/*
 * Proxy whose constructor installs a new SonataMusicGlyphRenderer as its renderer after base
 * construction.
 */
package com.softsynth.jmsl.score;

public class SonataMusicGlyphRendererProxy extends MusicGlyphRendererProxy {
	public SonataMusicGlyphRendererProxy() {
		super();
		setRenderer( new SonataMusicGlyphRenderer() );
	}
}
