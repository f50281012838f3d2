package jedi.cabbagesdk.module;

import android.app.Application;

/**
 * The application base that the channel's application extends.
 */
public class ChannelApplication extends Application {
}
