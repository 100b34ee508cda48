/*
 * Stand-in for the car display, a device: it plays the car's end of the SPP link over
 * Robolectric's shadow Bluetooth socket. It writes the car's frames (code, value) for the phone to
 * read and decodes the frames that the phone writes.
 */
package car;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

public class CarDisplay {
	private final DataOutputStream toPhone;
	private final InputStream fromPhone;

	/** Takes the socket that Robolectric hands to every RFCOMM connect to this device. */
	public CarDisplay(BluetoothDevice device) throws IOException {
		BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
		toPhone = new DataOutputStream(shadowOf(socket).getInputStreamFeeder());
		fromPhone = shadowOf(socket).getOutputStreamSink();
	}

	/** Sends one frame: 5 phone-link request, 9 car status, 11 open an app list. */
	public void send(int code, int value) throws IOException {
		toPhone.writeByte(code);
		toPhone.writeByte(value);
		toPhone.flush();
	}

	/** Ends the link as a car that goes away does. */
	public void drop() throws IOException {
		toPhone.close();
	}

	/**
	 * Waits up to ten seconds for the phone's next frame, running the phone's main looper
	 * meanwhile: {1, mType, longSide, shortSide} for display info, {2} for a decline.
	 */
	public int[] receive() throws IOException {
		DataInputStream in = new DataInputStream(fromPhone);
		waitFor(1);
		int code = in.readByte();
		if (code == 1) {
			waitFor(5);
			return new int[] {1, in.readByte(), in.readShort(), in.readShort()};
		}
		return new int[] {code};
	}

	private void waitFor(int bytes) throws IOException {
		long end = System.currentTimeMillis() + 10000;
		while (fromPhone.available() < bytes) {
			if (System.currentTimeMillis() > end) throw new IOException("no frame from the phone");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
		}
	}
}
