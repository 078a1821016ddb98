/*
 * Handler that, on its given looper, sets the mode field m on the service's b and calls
 * MS.access$1300 with false or true, choosing the path from the Intent's requestMode extra, q.h,
 * q.d and the service's own checks. The message's obj must be an Intent. A null or empty pa_res
 * assets folder ends the message before any request; otherwise MR.a always runs last with the
 * message's arg1.
 */
package com.pa.a;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;

final class t extends Handler {
   final MS service;

   public t(MS service, Looper looper) {
      super(looper);
      this.service = service;
   }

   public final void handleMessage(Message message) {
      this.service.c();
      Log.d("push__log", "cooId == " + this.service.b.n);
      Log.d("push__log", "channelId == " + this.service.b.o);
      if(this.service.b.i != 100061) {
         Log.d("push__log", "projectid == " + this.service.b.i);
      }

      // A missing extra reads as 0, and a non-Intent obj throws ClassCastException.
      int requestMode = ((Intent)message.obj).getIntExtra("requestMode", 0);

      try {
         String[] resources = this.service.getAssets().list("pa_res");
         if(resources == null || resources.length == 0) {
            Log.d("push__log", "App has not resource picture under assets director , cancel request Ad!!!!!!!");
            return;
         }
      } catch (IOException e) {
         e.printStackTrace();
      }

      Log.d("push__log", " ready to request...");
      String savedValue = q.h(this.service);
      int state = q.d(this.service);
      // With this id, mode 10 does nothing, and any other mode sets m to MS.f and calls with false
      // whatever the state is.
      if(this.service.b.n.equals("TEST_COO_ID_PLACEHOLDER")) {
         if(requestMode != 10) {
            Log.d("push__log", " ----------------------- request test ad!");
            this.service.b.m = MS.f;
            MS.access$1300(this.service, false);
         }
      } else if(requestMode != 10 && state != 2) {
         if(this.service.e() && (this.service.d() || MS.f != 2)) {
            // The requestMode test is always true here, since the outer branch excludes 10. With
            // no saved value, two calls run: first m 3 with false, then r is read again from q.h
            // and m is MS.f with true.
            if(savedValue == null && requestMode != 10) {
               this.service.b.m = 3;
               MS.access$1300(this.service, false);
               this.service.b.r = q.h(this.service);
               this.service.b.m = MS.f;
               MS.access$1300(this.service, true);
            } else if(state == 0 || state == 1) {
               this.service.b.m = MS.f;
               MS.access$1300(this.service, true);
            } else {
               Log.d("push__log", " ----------------------- noon request");
            }
         }
      } else {
         // Reached when requestMode is 10 or state is 2 for any other id.
         this.service.b.m = 10;
         MS.access$1300(this.service, false);
      }

      int arg1 = message.arg1;
      MR.a(this.service, arg1);
   }
}
