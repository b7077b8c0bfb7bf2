/*
 * Turns any serializable object into GZIP-compressed Java serialization bytes wrapped in a
 * serializable ZipContainer, and reverses this. unZipObject expects content written by zipObject.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Zip {

	public static ZipContainer zipObject(Object object) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		GZIPOutputStream gzip = new GZIPOutputStream(buffer);

		ObjectOutputStream objectOut = new ObjectOutputStream(gzip);
		objectOut.writeObject(object);
		gzip.finish();
		objectOut.close();

		// The bytes are read only after the streams are finished and closed, so the compressed
		// data is complete.
		byte[] data = buffer.toByteArray();
		
		return new ZipContainer(data);
	}



	public static Object unZipObject(ZipContainer container) throws IOException,
			ClassNotFoundException {

		ByteArrayInputStream buffer = new ByteArrayInputStream(container.getContent());

		GZIPInputStream gzip = new GZIPInputStream(buffer);

		ObjectInputStream objectIn = new ObjectInputStream(gzip);
		// Exactly one object is read, and its class must be loadable or ClassNotFoundException is
		// thrown.
		Object object = objectIn.readObject();
		objectIn.close();

		return object;
	}
	
	public static class ZipContainer implements Serializable {
		private byte[] content;

		public ZipContainer(byte[] content) {
			// The array is kept without copying, so the caller and the container share it.
			this.content = content;
		}
		
		public byte[] getContent(){
			return this.content;
		}
	}
}
