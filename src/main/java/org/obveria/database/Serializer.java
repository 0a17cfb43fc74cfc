/*
 * Java object serialization to and from byte arrays for this package's database code; deserialize
 * rebuilds the object graph that serialize wrote.
 */
package org.obveria.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Turns Serializable objects into bytes for the database, and back.
 */
class Serializer {

	static byte[] serialize(Object obj) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(obj);
		// Closing flushes the object stream into the byte buffer, so it must run before
		// toByteArray.
		out.close();
		return bytes.toByteArray();
	}

	static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
