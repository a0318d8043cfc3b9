/*
 * Exercises DatabaseURL, which keeps a JDBC URL with named parameters in three forms. getUrl shows
 * each parameter as <name>, getVrqUrl as {index} numbered by position in the URL, and getRealUrl
 * with the values put back.
 */
package jp.co.cybelio.queryutil.editor;

import static org.junit.Assert.*;

import org.junit.Test;

public class DatabaseURLTest {

	@Test
	public void replaceSelectionByNamedParameterAndFoldBack() {
		DatabaseURL url = new DatabaseURL("jdbc:hsqldb:file:/data/db");
		// Offsets 17 to 25 cover "/data/db", since "jdbc:hsqldb:file:" is 17 characters long.
		assertTrue(url.replaceParameter(17, 25, "path", "/data/db"));
		assertEquals("jdbc:hsqldb:file:<path>", url.getUrl());
		assertEquals("jdbc:hsqldb:file:{0}", url.getVrqUrl());
		assertEquals("jdbc:hsqldb:file:/data/db", url.getRealUrl());
		assertArrayEquals(new String[] { "path", "/data/db" }, url.getParameters()[0]);

		assertTrue(url.removeParameter("path"));
		assertEquals("jdbc:hsqldb:file:/data/db", url.getUrl());
		assertEquals(0, url.getParameters().length);
		assertFalse(url.removeParameter("path"));
	}

	@Test
	public void insertAtCaretNumbersParametersInUrlOrder() {
		DatabaseURL url = new DatabaseURL("jdbc:x://:5432/");
		assertTrue(url.addNewParameter(15, "db", "test"));
		assertTrue(url.addNewParameter(9, "host", "localhost"));
		assertEquals("jdbc:x://<host>:5432/<db>", url.getUrl());
		assertEquals("jdbc:x://{0}:5432/{1}", url.getVrqUrl());
		assertEquals("jdbc:x://localhost:5432/test", url.getRealUrl());
		assertEquals("host", url.getParameters()[0][0]);
		// Offset 10 falls inside "<host>", which starts at 9, so nothing may be inserted there,
		// and the range 8 to 12, which cuts into the token, can't be replaced.
		assertTrue(url.isParameter(10));
		assertFalse(url.isInsertable(10));
		assertFalse(url.isReplacable(8, 12));
	}

	@Test
	public void initWithParametersCutsEachValueOut() {
		DatabaseURL url = new DatabaseURL();
		// "zzz" does not occur in the URL, so that row is dropped and two parameters remain.
		url.setInitUrl("jdbc:x://srv:1/name", new String[][] { { "host", "srv" }, { "db", "name" }, { "none", "zzz" } });
		assertEquals("jdbc:x://<host>:1/<db>", url.getUrl());
		assertEquals(2, url.getParameters().length);

		// "host" is first found inside "<host>"; that row is skipped rather than splitting the token.
		url.setInitUrl("jdbc:x://srv/host", new String[][] { { "host", "srv" }, { "db", "host" } });
		assertEquals("jdbc:x://<host>/host", url.getUrl());
		assertEquals("jdbc:x://srv/host", url.getRealUrl());
	}

	@Test
	public void rejectsBadOrRepeatedNamesAndParameterisedUrls() {
		DatabaseURL url = new DatabaseURL("jdbc:x:a");
		assertTrue(url.isValidParameterName("a"));
		assertTrue(url.addNewParameter(8, "a"));
		assertFalse(url.isValidParameterName("a"));
		for (String bad : new String[] { "", null, "<a", "b>", "{b", "b}", "[b", "b]", "b=c" }) {
			assertFalse(bad, url.isValidParameterName(bad));
		}
		// A URL that already holds a {0} placeholder is refused by the constructor.
		try {
			new DatabaseURL("jdbc:x:{0}");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
