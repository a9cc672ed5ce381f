/*
 * Serves Picasso image requests from Android content providers. canHandleRequest accepts a request
 * only when its URI scheme equals a string that decode rebuilds from schemeData, and load then
 * opens that URI through the context's ContentResolver and reports the result as loaded from disk.
 */
package com.veldelin.http;

import android.content.ContentResolver;
import android.content.Context;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

class ContentStreamHandler extends RequestHandler {
  final Context context;
  private static final byte[] schemeData;
  private static int seed;

  ContentStreamHandler(Context context) {
    this.context = context;
  }

  @Override public boolean canHandleRequest(Request data) {
    // getScheme() can return null, and equals() then returns false.
    return decode(schemeData[5],schemeData[5],schemeData[5]).intern().equals(data.uri.getScheme());
  }

  @Override public Result load(Request request, int networkPolicy) throws IOException {
    return new Result(openStream(request), Picasso.LoadedFrom.DISK);
  }

  InputStream openStream(Request request) throws FileNotFoundException {
    ContentResolver contentResolver = context.getContentResolver();
    // openInputStream throws FileNotFoundException when the URI cannot be opened, and load passes
    // it on as its IOException.
    return contentResolver.openInputStream(request.uri);
  }

  // Rebuilds an obfuscated string from the schemeData table.
  private static String decode(int valueSeed, int lengthSeed, int positionSeed) {
    // The output length is 4*lengthSeed+7. Each later byte adds table[position]-1 to the one
    // before it, and String(byte[], 0) maps every byte to a char below 256.
    int value = 99 - valueSeed * 3;
    int index = 0;
    byte[] table = schemeData;
    int length = lengthSeed * 4 + 7;
    int position = 3 - positionSeed * 2;
    byte[] out = new byte[length];
    int last = length - 1;
    if (table == null) {
      value = position + last - 1;
    }
    while (true) {
      position++;
      out[index] = (byte) value;
      if (index == last) {
        return new String(out, 0);
      }
      index++;
      value = value + table[position] - 1;
    }
  }

  static {
       schemeData = new byte[]{35,-114,102,31,13,0,7,-14,10,7};
       seed = 140;
  }
}
