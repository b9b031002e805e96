/*
 * Launches the app on the test host and waits until the home activity is on top. It then prints
 * that activity's class name, followed by every text on the screen, one per line.
 */
package cn.com.zenlevik;

import cn.com.zenlevik.android.activitys.ViewControlActivity;
import cn.com.zenlevik.host.Host;
import cn.com.zenlevik.host.HostTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The start: launches the app on a phone with a SIM and a network, runs it until the home screen
 * shows, and prints what the screen shows. Run it with the command in README.md.
 */
@RunWith(HostTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Host host = new Host();
		host.launch();
		host.until(() -> host.top() instanceof ViewControlActivity);
		System.out.println("=== " + host.top().getClass().getSimpleName());
		for (String text : host.texts()) {
			System.out.println(text);
		}
	}
}
