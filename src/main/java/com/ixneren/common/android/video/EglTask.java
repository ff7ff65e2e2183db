/*
 * Runs a unit of work on the calling thread inside a short-lived OpenGL ES 2 context that is bound
 * to a 1x1 pbuffer surface, so subclasses can issue GL calls without a window. The shared
 * EglConfig decides between the EGL14 API and the older EGL10 API. Its share context lets the work
 * see GL objects owned by another context. A failure goes first to an overridable hook and is then
 * reported rather than rethrown.
 */
package com.ixneren.common.android.video;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;

import app.gl.GlUtils;
import com.ixneren.common.android.DebugLog;
import com.ixneren.common.android.ErrorReporter2;

import javax.microedition.khronos.egl.EGL10;

abstract class EglTask implements Runnable {
    private static final String TAG = "EglTask";


    private EglConfig config;

    EglTask(EglConfig config) {
        this.config = config;
    }

    private void runInEglContext() {
        EGL10 egl10 = config.egl10;
        // A null EGL10 instance in the config selects the EGL14 path. Otherwise the javax EGL10
        // calls are used with the config's EGL10 display, config and share context.
        if (egl10 == null) {
            // JellyBean
            EGLContext context = null;
            EGLSurface pbufferSurface = null;
            try {
                int[] attrList = new int[]{
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL10.EGL_NONE
                };
                context = EGL14.eglCreateContext(config.display14, config.config14, config.shareContext14, attrList, 0);

                int[] pbufferAttrs = new int[]{
                        EGL14.EGL_WIDTH, 1,
                        EGL14.EGL_HEIGHT, 1,
                        EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_TEXTURE_RGBA,
                        EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_TEXTURE_2D,
                        EGL10.EGL_NONE
                };
                // The 1x1 pbuffer exists only so the context can be made current; nothing in this
                // class reads from it.
                pbufferSurface = EGL14.eglCreatePbufferSurface(config.display14, config.config14, pbufferAttrs, 0);
                GlUtils.checkGlError("eglCreatePbufferSurface");
                // If making the context current fails, doWork is skipped and the exception reaches
                // run, where onFailure and the error reporter see it, while the finally block
                // still frees what was created.
                if (!EGL14.eglMakeCurrent(config.display14, pbufferSurface, pbufferSurface, context)) {
                    throw new RuntimeException("EGL14.eglMakeCurrent failed");
                }

                doWork();

            } finally {
                // Each handle is destroyed only if it was assigned, and the surface is freed
                // before the context that was current on it.
                if (pbufferSurface != null) {
                    EGL14.eglDestroySurface(config.display14, pbufferSurface);
                }
                if (context != null) {
                    EGL14.eglDestroyContext(config.display14, context);
                }
            }
        } else {
            // pre JellyBean
            javax.microedition.khronos.egl.EGLContext context = null;
            javax.microedition.khronos.egl.EGLSurface pbufferSurface = null;
            try {
                int[] attrList = new int[]{
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL10.EGL_NONE
                };
                context = egl10.eglCreateContext(config.display10, config.config10, config.shareContext10, attrList);
                int[] pbufferAttrs = new int[]{
                        EGL10.EGL_WIDTH, 1,
                        EGL10.EGL_HEIGHT, 1,
                        EGL14.EGL_TEXTURE_TARGET, EGL14.EGL_NO_TEXTURE,
                        EGL14.EGL_TEXTURE_FORMAT, EGL14.EGL_NO_TEXTURE,
                        EGL10.EGL_NONE
                };
                pbufferSurface = config.egl10.eglCreatePbufferSurface(config.display10, config.config10, pbufferAttrs);
                GlUtils.checkGlError("eglCreatePbufferSurface");
                if (!config.egl10.eglMakeCurrent(config.display10, pbufferSurface, pbufferSurface, context)) {
                    throw new RuntimeException("egl10.eglMakeCurrent failed");
                }

                doWork();

            } finally {
                if (pbufferSurface != null) {
                    config.egl10.eglDestroySurface(config.display10, pbufferSurface);
                }
                if (context != null) {
                    config.egl10.eglDestroyContext(config.display10, context);
                }
            }
        }
    }

    /**
     * This is called with the new context current on this thread, and subclasses put their GL work
     * here.
     */
    abstract void doWork();

    /**
     * Hook for subclasses, called before the error is reported; the default does nothing.
     */
    protected void onFailure() {

    }

    public void run() {
        // The thread takes the task's toString as its name, so the closing log line, which prints
        // that name, identifies the task.
        Thread.currentThread().setName(toString());
        DebugLog.logError(TAG, "Started");
        try {
            runInEglContext();
        } catch (Throwable e) {
            onFailure();
            ErrorReporter2.getInstance().report(e);
        }
        DebugLog.logError(TAG, "Ended prefetch thread [" + Thread.currentThread().getName() + "]");
    }
}
