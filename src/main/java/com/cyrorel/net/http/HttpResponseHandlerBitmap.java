/*
 * Decodes the whole response body as an image. BitmapFactory returns null for bytes it cannot
 * decode.
 */
package com.cyrorel.net.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class HttpResponseHandlerBitmap implements HttpResponseHandler<Bitmap>
{
  public Bitmap handleResponse(byte[] responseBody)
    throws Exception
  {
    return BitmapFactory.decodeByteArray(responseBody, 0, responseBody.length);
  }
}
