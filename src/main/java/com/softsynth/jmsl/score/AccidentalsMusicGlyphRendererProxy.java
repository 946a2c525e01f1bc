/*
 * Proxy whose constructor installs a new AccidentalsMusicGlyphRenderer as its renderer through
 * setRenderer.
 */
package com.softsynth.jmsl.score;

public class AccidentalsMusicGlyphRendererProxy extends MusicGlyphRendererProxy {
	public AccidentalsMusicGlyphRendererProxy() {
		super();
		setRenderer( new AccidentalsMusicGlyphRenderer() );
	}
}
