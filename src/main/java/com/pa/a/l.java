package com.pa.a;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.pa.a.a.a;

/**
 * Delivers decoded bitmaps from message data to the owner's listener.
 */
class l extends Handler {
   final b owner;

   l(b owner) {
      this.owner = owner;
   }

   // Loads the bitmap at "filePath" and hands it to the listener; tag -1 means a single image,
   // any other valid tag is the image index.
   public void handleMessage(Message message) {
      Bundle data = message.getData();
      int tag = data.getInt("tag");
      String filePath = data.getString("filePath");
      if(filePath != null) {
         Bitmap bitmap = a.a(this.owner.context, filePath);
         // A path that fails to decode is dropped, and the listener is not called.
         if(bitmap == null) {
            return;
         }

         if(this.owner.listener != null) {
            if(tag == -1) {
               this.owner.listener.a(bitmap);
            } else if(tag > -1 && tag < this.owner.count) {
               // Tags other than -1 outside 0..count-1 are ignored.
               this.owner.listener.a(bitmap, tag);
               return;
            }

            return;
         }
      }

   }
}
