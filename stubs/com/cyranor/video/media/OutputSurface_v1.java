/*
 * Stand-in for the GL output surface of a MediaCodec video decoder (device: GL/EGL); the same
 * surface as OutputSurface, under the name VideoModifyTempoAsync uses.
 */
package com.cyranor.video.media;

public class OutputSurface_v1 extends OutputSurface {
}
