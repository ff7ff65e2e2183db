/*
 * Holds the path and deletes it when started; nothing reports back when the deletion ends.
 */
package com.ixneren.common;

/**
 * Deletes a path, with everything below it, off the calling thread.
 */
class PathTaskThread extends Thread {
  final String path;

  PathTaskThread(String path) {
    this.path = path;
  }

  @Override
  public void run() {
    FileUtils.deletePathRecursively(path);
  }
}
