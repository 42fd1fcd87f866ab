/*
 * Contract for obtaining a q_2, either from a MediaSet and a LoadSpec or with no input.
 */
package app.media.source;

import v0.q_2;

public interface SourceFactory {
  q_2 createLoader(MediaSet mediaSet, LoadSpec range);

  q_2 createDefaultLoader();
}
