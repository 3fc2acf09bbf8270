package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/** Stand-in (see EGLImpl): the real one creates a JNI GLImpl, which cannot load on the JVM. */
public class EGLContextImpl extends EGLContext {
  long mEGLContext;
  public EGLContextImpl(long ctx) { mEGLContext = ctx; }
  @Override public GL getGL() { return null; }
}
