/*
 * Application subclass that adds nothing to startup and offers a static helper for a random stream
 * id.
 */
package com.ralneria.coolplay;

import android.app.Application;

import java.util.Random;

public class AppContext extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static int getRandomStreamId(){
        Random random = new Random();
        double rate = random.nextDouble();
        // Because nextDouble is in [0,1), the result is 10000 to 19999; for example, a rate of
        // 0.25 gives 12500.
        return 10000 + (int)Math.floor(rate*10000);
    }

}
