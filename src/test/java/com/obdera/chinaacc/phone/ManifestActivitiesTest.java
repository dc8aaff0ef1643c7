package com.obdera.chinaacc.phone;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every Activity that the app's code names to start (X.class, as in new Intent(context, X.class))
 * is in the manifest: on a device starting an unregistered one throws ActivityNotFoundException,
 * which Robolectric does not.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ManifestActivitiesTest {
	private static final Pattern CLASS_REF = Pattern.compile("\\b((?:[a-z]\\w*\\.)+)?([A-Z]\\w*)\\.class\\b");

	@Test
	public void everyActivityTheCodeStartsIsInTheManifest() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		TreeSet<String> missing = new TreeSet<String>();
		for (String root : new String[] { "src/main/java", "stubs/java" }) {
			List<Path> files;
			try (Stream<Path> walk = Files.walk(Paths.get(root))) {
				files = walk.filter(p -> p.toString().endsWith(".java")).collect(Collectors.toList());
			}
			for (Path file : files) {
				for (String name : activitiesNamed(file)) {
					try {
						app.getPackageManager().getActivityInfo(new ComponentName(app, name), 0);
					} catch (PackageManager.NameNotFoundException e) {
						missing.add(name);
					}
				}
			}
		}
		assertEquals("[]", missing.toString());
	}

	/**
	 * The app's concrete Activity classes that the file names as X.class (imported, of its package, or
	 * fully qualified); the platform's are not the app's to register.
	 */
	private static List<String> activitiesNamed(Path file) throws IOException {
		String source = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		Matcher pkg = Pattern.compile("^package ([\\w.]+);", Pattern.MULTILINE).matcher(source);
		String own = pkg.find() ? pkg.group(1) + "." : "";
		List<String> names = new ArrayList<String>();
		Matcher ref = CLASS_REF.matcher(source);
		while (ref.find()) {
			Matcher imported = Pattern.compile("^import ([\\w.]+\\." + ref.group(2) + ");", Pattern.MULTILINE).matcher(source);
			String name = ref.group(1) != null ? ref.group(1) + ref.group(2)
					: imported.find() ? imported.group(1) : own + ref.group(2);
			try {
				Class<?> c = Class.forName(name, false, ManifestActivitiesTest.class.getClassLoader());
				if (Activity.class.isAssignableFrom(c) && !Modifier.isAbstract(c.getModifiers()) && !name.startsWith("android")) {
					names.add(name);
				}
			} catch (ClassNotFoundException e) {
				// not a class of the app (a nested or a platform name)
			}
		}
		return names;
	}
}
