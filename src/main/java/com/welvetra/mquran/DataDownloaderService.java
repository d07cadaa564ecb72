package com.welvetra.mquran;

import app.download.LicenseActivityHost;

public class DataDownloaderService extends LicenseActivityHost {
   
  // placeholder salt; replace with the application's own values
  public static final byte[] SALT = new byte[] {
     1, 2, 3, 4, 5, 6, 7, 8, 9,
      10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
}
