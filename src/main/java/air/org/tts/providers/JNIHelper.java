package air.org.tts.providers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;

public class JNIHelper 
{
	/**
	 * Copies the supplied file in applet to the temp directory.
	 * Returns the absolute path of the copy, or null on failure.
	 */
	public static String installToTemp(final String mainJNILibName, final String targetJNILibName, final boolean deletePrevWithWildcard)
	{
		// a. First, get the temp directory.
		// Call with access control (since we are accessing sys properties)
		String pathToFolder = 
			(String) AccessController.doPrivileged(
					new PrivilegedAction() {
						public Object run() {
							return System.getProperty("java.io.tmpdir");
		        		}
			}); 

		// Without a temp directory there is nowhere to put the library.
		if (pathToFolder == null)
		{
			return null;
		}
		
		FileOutputStream fos = null;
		InputStream libFileStream = null;
		try
		{
			// b. Next, create the AIRApplet subdir in this temp directory
			File directory = new File(pathToFolder, "AIRApplet");
			// mkdirs failing is not checked here; it shows up later when the file is created.
			if (!directory.exists())
			{
				directory.mkdirs();
			}
			
			// Set rwxr-xr-x permissions on Linux and Mac
			try
			{
				String os = System.getProperty("os.name");
				if (os != null && (os.startsWith("Linux") || os.startsWith("Mac")))
				{
					// Runs only on Linux and Mac; failure is ignored because the copy can still
					// succeed.
					Runtime.getRuntime().exec("chmod -R 755 " + directory.getAbsolutePath());
				}
			}
			catch(Exception exp){}
			// c. Do we have to delete any other library? IN CASE OF WILDCARD
			if (deletePrevWithWildcard == true)
			{
				// Deletes every earlier copy whose name contains mainJNILibName, so timestamped
				// copies do not pile up; files still locked by another process just stay.
				File[] matchingFiles = directory.listFiles(
						new FilenameFilter() { public boolean accept(File dir, String name) {
								return name.indexOf(mainJNILibName) != -1;
					        }
					    }
					);
				
				try 
				{
					// listFiles returns null if the directory cannot be read; the loop's
					// NullPointerException is swallowed here.
					for (int i = 0; i < matchingFiles.length; ++i)
					{
						matchingFiles[i].delete();
					}
				} catch (Exception e) {}
			}
			
			// d. Now create a new library file....
			File file = new File(directory, targetJNILibName);
			// The stream below creates or truncates the file anyway, so this return value is not
			// used.
			file.createNewFile(); // boolean == true, if the dll was created by us.		
			
			fos = new FileOutputStream(file);
			// The library is read as a resource beside this class in the jar; if it is missing the
			// stream is null and the read throws, giving null.
			libFileStream = JNIHelper.class.getResourceAsStream(mainJNILibName);
			
			// The 100-byte buffer only sets the chunk size; any length is copied completely.
			byte[] buffer = new byte[100];
			int bytesRead = -1;
			while ( (bytesRead = libFileStream.read(buffer)) != -1 )
			{
				fos.write(buffer, 0, bytesRead);
			}
			
			fos.flush();
			fos.close();
			
			return file.getAbsolutePath();
		}
		catch( Exception exp )
		{
			exp.printStackTrace();
			return null;
		}
		finally
		{
			// Closes both streams on every path, so a failed copy leaves no handle on the file.
			try
			{
				if (fos != null)
				{
					fos.close();
				}
				if (libFileStream != null)
				{
					libFileStream.close();
				}
			}
			catch (Exception exp) {}
		}
	}
}
