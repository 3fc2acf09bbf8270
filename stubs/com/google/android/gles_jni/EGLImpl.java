/*
 * Every call here returns success or an EGL no-display, no-context or no-surface constant without
 * reaching a GPU, unlike the platform EGL10, which creates real displays, contexts and surfaces.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Stand-in for the JNI-backed EGL10 behind EGLContext.getEGL().
 * Robolectric never loads javax.* in its sandbox, so EGLContext (and the EGLImpl it creates) come from
 * the plain class path, un-instrumented: the real EGLImpl dies with UnsatisfiedLinkError (_nativeClassInit).
 * target/test-classes precedes android-all on Surefire's class path, so this class replaces it.
 * It only has to satisfy AndroidGraphics.checkGL20() (one GLES2 config) and onSurfaceCreated()/logConfig().
 */
public class EGLImpl implements EGL10 {
  /**
   * Reports one matching config but leaves the configs array unfilled, while real EGL writes the
   * matches into it.
   */
  @Override public boolean eglChooseConfig(EGLDisplay d, int[] attribs, EGLConfig[] configs, int size, int[] num) {
    if (num != null && num.length > 0) num[0] = 1;
    return true;
  }
  @Override public boolean eglInitialize(EGLDisplay d, int[] version) { return true; }
  @Override public boolean eglTerminate(EGLDisplay d) { return true; }
  @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return EGL10.EGL_NO_DISPLAY; }
  @Override public boolean eglGetConfigAttrib(EGLDisplay d, EGLConfig c, int attr, int[] value) { return false; }
  @Override public EGLContext eglGetCurrentContext() { return EGL10.EGL_NO_CONTEXT; }
  @Override public EGLDisplay eglGetCurrentDisplay() { return EGL10.EGL_NO_DISPLAY; }
  @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL10.EGL_NO_SURFACE; }
  @Override public int eglGetError() { return EGL10.EGL_SUCCESS; }
  @Override public boolean eglCopyBuffers(EGLDisplay d, EGLSurface s, Object p) { return false; }
  @Override public EGLContext eglCreateContext(EGLDisplay d, EGLConfig c, EGLContext share, int[] a) { return EGL10.EGL_NO_CONTEXT; }
  @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay d, EGLConfig c, int[] a) { return EGL10.EGL_NO_SURFACE; }
  @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay d, EGLConfig c, Object p, int[] a) { return EGL10.EGL_NO_SURFACE; }
  @Override public EGLSurface eglCreateWindowSurface(EGLDisplay d, EGLConfig c, Object w, int[] a) { return EGL10.EGL_NO_SURFACE; }
  @Override public boolean eglDestroyContext(EGLDisplay d, EGLContext c) { return true; }
  @Override public boolean eglDestroySurface(EGLDisplay d, EGLSurface s) { return true; }
  @Override public boolean eglGetConfigs(EGLDisplay d, EGLConfig[] c, int size, int[] num) { return false; }
  @Override public boolean eglMakeCurrent(EGLDisplay d, EGLSurface draw, EGLSurface read, EGLContext c) { return true; }
  @Override public boolean eglQueryContext(EGLDisplay d, EGLContext c, int attr, int[] v) { return false; }
  @Override public String eglQueryString(EGLDisplay d, int name) { return ""; }
  @Override public boolean eglQuerySurface(EGLDisplay d, EGLSurface s, int attr, int[] v) { return false; }
  @Override public boolean eglReleaseThread() { return true; }
  @Override public boolean eglSwapBuffers(EGLDisplay d, EGLSurface s) { return true; }
  @Override public boolean eglWaitGL() { return true; }
  @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
