package com.nutil;

import java.io.IOException;

import webapi.UploadServer;

/** Keeps the upload stand-in running on one port, with the api.baseUrl setting pointed at it. */
final class StandIn {
  static UploadServer server;
  static boolean stopped;

  static UploadServer start() throws IOException {
    if (server == null) {
      // Port 0 takes any free port.
      server = new UploadServer(0);
      System.setProperty("api.baseUrl", server.baseUrl());
    } else if (stopped) {
      // The restart reuses the port, so the api.baseUrl already set stays valid.
      server = new UploadServer(server.server.getAddress().getPort());
      stopped = false;
    }
    return server;
  }

  static void stop() {
    server.stop();
    stopped = true;
  }
}
