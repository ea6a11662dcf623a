/*
 * Static helpers around Android package management: starting the system installer for an APK file
 * or the uninstall screen for a package, checking whether a package is installed, directly or by
 * the package name read from an APK archive, reading a value encoded in an entry name under
 * META-INF in the app's own APK, and getting the app's version name. getVersionName also stores
 * the version it finds, or "1.0.0" when the lookup fails, in LoggerInterceptorPreference.
 */
package httputils.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import com.bds.gzs.app.R;
import com.lzy.okhttputils.interceptor.LoggerInterceptorPreference;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PackageUtils {
	
	public static void installApk(final Context context, final File apkFile) {
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	public static void uninstallApp(final Context context, final String packageName) {
		final Uri packageUri = Uri.parse("package:" + packageName);
		final Intent unInstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
		context.startActivity(unInstallIntent);
	}
	
	public static boolean isInstalled(final Context context, final String packageName) {
		
		// Lists every installed package and collects their names, then checks membership; a null
		// list gives false.
		final List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		final List<String> packages = new ArrayList<>();
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				String installedPackageName = packageInfos.get(i).packageName;
				packages.add(installedPackageName);
			}
		}
		return packages.contains(packageName);
	}
	
	public static boolean isApkInstalled(final Context context, final File apkFile) {
		// getApkPackageName returns null when the archive can't be parsed, and that null is passed
		// on to isInstalled.
		final String packageName = PackageUtils.getApkPackageName(context, apkFile.getAbsolutePath());
		return PackageUtils.isInstalled(context, packageName);
	}

	public static String getApkPackageName(final Context context, final String apkPath) {
		final PackageManager packageManager = context.getPackageManager();
		final PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (packageInfo != null) {
			return packageInfo.applicationInfo.packageName;
		}
		return null;
	}

	public static String getMetaInfValue(final Context context, final String key) {
		String value = "";
		final String sourceDir = context.getApplicationInfo().sourceDir;
		ZipFile zipfile = null;
		// Picks the first entry whose name starts with "META-INF/" plus key, for example key
		// "channel" and entry "META-INF/channel_abc" give "_abc".
		final String targetStart = "META-INF/" + key;
		try {
			zipfile = new ZipFile(sourceDir);
			final Enumeration<?> entries = zipfile.entries();
			String name = "";
			while (entries.hasMoreElements()) {
				final String entryName = ((ZipEntry) entries.nextElement()).getName();
				if (entryName.startsWith(targetStart)) {
					name = entryName;
					break;
				}
			}
			// split treats key as a regex; for "META-INF/channel_abc" it gives two parts, so the
			// text after the prefix is taken, while an exact "META-INF/channel" or no match gives
			// one part and the value stays "".
			if (name.split(key).length >= 2) {
				value = name.substring(targetStart.length());
			}
		} catch (final IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}

		return value;
	}
	public static String getVersionName(Context context){
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			Log.e("update","当前版本号:"+packageInfo.versionName);
			// Records the version for the logging interceptor before returning it.
			LoggerInterceptorPreference.getInstance().setVersion(packageInfo.versionName);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// When the own package can't be found, logs the version string resource and falls back
			// to "1.0.0" both in the preference and as the result.
			Log.e("update", context.getResources().getString(R.string.version));
			LoggerInterceptorPreference.getInstance().setVersion("1.0.0");
			return "1.0.0";
		}
	}
}
