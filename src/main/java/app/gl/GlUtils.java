/*
 * Helpers for OpenGL ES 2.0 shaders and error checks, with 0 as the failure value throughout.
 * linkProgram compiles a vertex and a fragment shader through compileShader, attaches both to a
 * new program and links it. A compile or link failure deletes the shaders and program created so
 * far and returns 0. checkGlError reads one pending GL error and either throws it or only logs it.
 * assertGlThread checks by thread name that the caller runs on the GL thread.
 */
package app.gl;

import android.opengl.GLES20;
import android.opengl.GLU;

import com.ixneren.common.android.DebugLog;

/**
 * Some OpenGL helpers
 */
public abstract class GlUtils {
  private static final String logTag = "GlUtils";

  /**
   * Compiles a shader
   *
   * @param shaderType VERTEX_SHADER / FRAGMENT_SHADER
   * @param source the source code
   * @return the shader index
   */
  public static int compileShader(int shaderType, String source) {
    int shader = GLES20.glCreateShader(shaderType);
    // A zero handle means glCreateShader failed; it is returned as is.
    if (shader != 0) {
      GLES20.glShaderSource(shader, source);
      GLES20.glCompileShader(shader);
      int[] compiled = new int[1];
      GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
      // A zero status means compilation failed; the info log is read before the shader is deleted,
      // and the handle is then reset to 0.
      if (compiled[0] == 0) {
        DebugLog.logInfo(logTag, "Could not compile shader "+shaderType+":");
        DebugLog.logInfo(logTag, GLES20.glGetShaderInfoLog(shader));
        GLES20.glDeleteShader(shader);
        shader = 0;
      }
    }
    return shader;
  }


  /**
   * Links a program
   *
   * @param vertexShader the vertex shader source code
   * @param fragmentShader the fragment shader source code
   *
   * @return the program index
   */
  public static int linkProgram(String vertexShader, String fragmentShader) {
    int program = 0;
    int vertexShaderHandle = compileShader(GLES20.GL_VERTEX_SHADER, vertexShader);
    if (vertexShaderHandle == 0) {
      return 0;
    }
    int fragmentShaderHandle = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader);
    // The vertex shader is already compiled, so it is deleted here before returning 0.
    if (fragmentShaderHandle == 0) {
      GLES20.glDeleteShader(vertexShaderHandle);
      return 0;
    }


    int programHandle = GLES20.glCreateProgram();
    if (programHandle != 0) {
      GLES20.glAttachShader(programHandle, vertexShaderHandle);
      // Throws if the attach raised a GL error, so this method exits without returning a handle.
      checkGlError("glAttachShader");
      GLES20.glAttachShader(programHandle, fragmentShaderHandle);
      checkGlError("glAttachShader");

      GLES20.glLinkProgram(programHandle);

      int[] linkStatus = new int[1];
      GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, linkStatus, 0);
      // On success both shaders stay attached and are not deleted here.
      if (linkStatus[0] != GLES20.GL_TRUE) {
        DebugLog.logInfo(logTag, "Could not link program: ");
        DebugLog.logInfo(logTag, GLES20.glGetProgramInfoLog(programHandle));
        GLES20.glDeleteProgram(programHandle);
        GLES20.glDeleteShader(vertexShaderHandle);
        GLES20.glDeleteShader(fragmentShaderHandle);
        programHandle = 0;
      }
      // Reached on both paths, so program is 0 after a failed link.
      program=programHandle;
    }
    return program;
  }

  /**
   * Clears the error code in the GL driver.
   */
  public static void clearGlError() {
    // Reads and discards one pending error, so a later checkGlError reports only errors raised
    // after this call.
    GLES20.glGetError();
  }

  public static void checkGlError(String op) {
    checkGlError(op, false);
  }

  /**
   * When lenient is true, the built exception is logged as a warning instead of thrown; the
   * message joins op, the numeric code and the GLU description.
   */
  public static void checkGlError(String op, boolean lenient) {
    int error = GLES20.glGetError();
    if (error != GLES20.GL_NO_ERROR) {
      String errorDesc = GLU.gluErrorString(error);
      RuntimeException exceptionToThrow = new RuntimeException(op + ": glError " + error +
              ": " + errorDesc);
      if (!lenient) {
        throw exceptionToThrow;
      } else{
        DebugLog.logWarning(logTag, "Lenient check for GL error failed", exceptionToThrow);
      }
    }
  }

  /**
   * Assert that this code is run from the GL-thread.
   */
  public static void assertGlThread(){
    // Passes only when the current thread name starts with "GLThread"; on any other thread
    // DebugLog.assertTrue reports the thread name.
    String threadName = Thread.currentThread().getName();
    String prefix = "GLThread";
    DebugLog.assertTrue(threadName.startsWith(prefix), "Must perform this from Gl Thread. " +
            "Current thread ["+threadName+"]");

  }
}
