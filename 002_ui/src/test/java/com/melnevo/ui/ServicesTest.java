/*
 * Checks the REST endpoints against one server started once for the whole class, reading each
 * answer as status code and body in one string. All tests share that server and its working
 * directory. Changes a test makes, such as deleting custom.css or uploading the admin avatar, stay
 * for the tests that run after it.
 */
package com.melnevo.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevo.ui.documentation.OpenApiWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Tests the REST services of the UI module on a running server holding the project p1, the project fresh without data
 * and the user bob.
 */
class ServicesTest {

	@TempDir
	static File dir;

	private static MelnevoProcess melnevo;

	@BeforeAll
	static void startServer() throws Exception {
		melnevo = new MelnevoProcess(dir);
		melnevo.write("config/custom.css", "body {}");
		// The settings give the login page an admin contact, turn on shadow mode and register a
		// SAML provider named corp.
		melnevo.write("config/admin-settings.json", "{\"admin.contact\": {\"contact\": \"a@b.c\"}, "
				+ "\"shadow.mode\": {\"enabled\": true}, \"authentication.saml\": {\"corp\": {\"displayName\": \"Corp\"}}}");
		// Loads a backup holding p1 with its CODE schema, the empty project fresh and the user
		// bob; the feature toggle is a system property of the server JVM.
		melnevo.start("-Dcom.melnevo.feature-toggle.CPPCHECK_PREMIUM_LICENSED=true", "--", "-l",
				MelnevoProcess.writeProjectBackup(new File(dir, "p1.zip"), "p1", "fresh").getPath());
	}

	@AfterAll
	static void stopServer() {
		melnevo.close();
	}

	/**
	 * Joins status and body, for example "200 true", so one assertion checks both; null
	 * credentials send no Authorization header.
	 */
	private static String get(String path, String credentials) throws Exception {
		HttpResponse<String> response = melnevo.send(HttpRequest.newBuilder(melnevo.uri(path)), credentials);
		return response.statusCode() + " " + response.body();
	}

	@Test
	void contextsAndCustomCss() throws Exception {
		assertTrue(get("api/context/accessibility", null).matches("200 \\{\"customCss\":\"custom.css\\?\\w+\"}"));
		// The redirection target "a%20b" must reach the SAML login link form-encoded as a+b.
		assertTrue(get("api/context/login?redirection-target=a%20b", null).contains("\"adminContact\":\"a@b.c\"")
				&& get("api/context/login?redirection-target=a%20b", null).contains("api/auth/saml/corp/login?target=a+b"));
		assertEquals("200 body {}", get("custom.css", null));
		// After the file is deleted the context reports null and the file answers 404, so the
		// server looks for the file on each request.
		new File(dir, "config/custom.css").delete();
		assertEquals("200 {\"customCss\":null}", get("api/context/accessibility", null));
		assertTrue(get("custom.css", null).startsWith("404"));
	}

	@Test
	void globalWarnings() throws Exception {
		// True because the server runs on the MEMORY database; the versioned path must answer the
		// same.
		assertEquals("200 true", get("api/global-warnings/inMemory", "admin:admin"));
		assertEquals("200 true", get("api/v9.2/global-warnings/inMemory", "admin:admin"));
		assertEquals("200 true", get("api/global-warnings/defaultAdmin", "admin:admin"));
		// The default-admin and shadow-mode warnings are shown to the admin only, and bob gets
		// false.
		assertEquals("200 false", get("api/global-warnings/defaultAdmin", "bob:bob"));
		assertEquals("200 true", get("api/global-warnings/shadowMode", "admin:admin"));
		assertEquals("200 false", get("api/global-warnings/shadowMode", "bob:bob"));
		assertEquals("200 true", get("api/global-warnings/defaultBackupSettings", "admin:admin"));
		assertEquals("200 2", get("api/global-warnings/activeUsers", "admin:admin"));
		assertEquals("200 false", get("api/global-warnings/legacy-api-usage", "admin:admin"));
		assertTrue(get("api/global-warnings/sufficientRam", "admin:admin").contains("\"numberOfWorkers\":"));
	}

	@Test
	void perspectiveContextShowsVisibleProjects() throws Exception {
		String admin = get("api/context/perspective", "admin:admin");
		// The admin sees both projects in sorted order, and only fresh, which has no data, among
		// the initial projects; the toggle set at startup still yields an empty
		// enabledFeatureToggles list.
		assertTrue(admin.contains("\"isAdmin\":true") && admin.contains("\"projects\":[\"fresh\",\"p1\"]")
				&& admin.contains("\"initialProjects\":[\"fresh\"]")
				&& admin.contains("\"code.container.metrics.visibility\"") && admin.contains("No valid licence")
				&& admin.contains("\"enabledFeatureToggles\":[]"));
		assertTrue(get("api/context/perspective", "bob:bob").contains("\"projects\":[]"));
		assertTrue(get("api/context/perspective", null).startsWith("401"));
	}

	@Test
	void defaultHiddenMetrics() throws Exception {
		String path = "api/projects/%s/default-hidden-metrics/CODE?option-name=";
		// The p1 schema lists Files and Clone Units; for the container metrics option only Clone
		// Units is hidden by default, and for findings.visibility nothing is.
		assertEquals("200 [\"Clone Units\"]", get(path.formatted("p1") + "code.container.metrics.visibility", "admin:admin"));
		assertEquals("200 []", get(path.formatted("p1") + "findings.visibility", "admin:admin"));
		assertTrue(get(path.formatted("p2") + "findings.visibility", "admin:admin").startsWith("404"));
		assertTrue(get(path.formatted("p1") + "findings.visibility", "bob:bob").startsWith("403"));
	}

	@Test
	void documentation() throws Exception {
		HttpResponse<String> guide = melnevo.send(HttpRequest.newBuilder(melnevo.uri("documentation/guide/")), null);
		assertTrue(guide.body().contains("href=\"/documentation/guide/\""));
		assertTrue(guide.headers().firstValue("Content-Security-Policy").get()
				.contains("'sha256-bhHHL3z2vDgxUt0W3dWQOrprscmda2Y5pLsLg4GF+pI=' 'unsafe-eval'"));
		assertEquals(307, melnevo.send(HttpRequest.newBuilder(melnevo.uri("documentation/guide")), null).statusCode());
		assertTrue(get("documentation/index", null).contains("Melnevo Documentation"));
		assertTrue(get("documentation/missing", null).matches("(?s)404 .*href=\"/documentation/\".*"));
	}

	@Test
	void openApiSpecifications() throws Exception {
		String url = "\"url\" : \"http://127.0.0.1:" + melnevo.port + "/\"";
		assertTrue(get("openapi.json", "admin:admin").contains(url)
				&& get("openapi.json", "admin:admin").contains("/api/v9.2/users/"));
		assertTrue(get("openapi.yaml?include-internal=true", "admin:admin").contains("/api/context/perspective:"));
		File file = new File(dir, "public.yaml");
		// Writes the spec to the file from this JVM, outside the server; the result must list the
		// versioned public path.
		OpenApiWriter.main(new String[] { file.getPath(), "false" });
		assertTrue(Files.readString(file.toPath()).contains("/api/v9.2/global-warnings/inMemory:"));
	}

	@Test
	void webUiPagesAndAssets() throws Exception {
		assertTrue(get("some/ui/path", "admin:admin").contains("<base href=\"http://127.0.0.1:" + melnevo.port + "/\">"));
		assertEquals("200 console.log(1);\n", get("assets/app.js", null));
		assertTrue(get("images/missing.png", null).startsWith("404"));
		HttpResponse<String> login = melnevo.send(HttpRequest.newBuilder(melnevo.uri("api/global-warnings/inMemory")),
				"admin:admin");
		// The authenticated request returns a session cookie, whose name=value part is whatever
		// precedes the first semicolon.
		String cookie = login.headers().firstValue("Set-Cookie").get().split(";")[0];
		// Each redirect must be 307: project/p1 has no leading slash, so Location ends with it,
		// while a target starting with "/" leads to dashboard/show.
		for (String target : new String[] { "project/p1", "//evil.com" }) {
			HttpResponse<String> redirect = melnevo.send(
					HttpRequest.newBuilder(melnevo.uri("login?target=" + target)).header("Cookie", cookie), null);
			assertEquals(307, redirect.statusCode());
			assertTrue(redirect.headers().firstValue("Location").get()
					.endsWith(target.startsWith("/") ? "dashboard/show" : target));
		}
	}

	@Test
	void avatars() throws Exception {
		// carol is not among the users set up here, yet a generated SVG comes back; an encoded
		// slash in the id works too.
		assertTrue(get("api/users/carol/avatar?size=small", "bob:bob").contains("<svg"));
		assertTrue(get("api/v9.2/users/a%2Fb/avatar?size=small", "bob:bob").contains("<svg"));
		assertTrue(get("api/users/admin/avatar?size=huge", "bob:bob").startsWith("400"));
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", png);
		// A 300x200 PNG uploaded by the admin gives 204, an empty body gives 400, and bob
		// uploading for the admin gets 403.
		assertEquals(204, putAvatar("admin", png.toByteArray(), "admin:admin"));
		assertEquals(400, putAvatar("admin", new byte[0], "admin:admin"));
		assertEquals(403, putAvatar("admin", png.toByteArray(), "bob:bob"));
		HttpResponse<byte[]> small = java.net.http.HttpClient.newHttpClient().send(
				HttpRequest.newBuilder(melnevo.uri("api/users/admin/avatar?size=small"))
						.header("Authorization", "Basic YWRtaW46YWRtaW4=").build(),
				HttpResponse.BodyHandlers.ofByteArray());
		assertEquals(32, ImageIO.read(new java.io.ByteArrayInputStream(small.body())).getWidth());
		assertTrue(get("api/context/perspective", "admin:admin").matches("(?s).*\"avatarHash\":\"\\w+\".*"));
	}

	/**
	 * Builds a multipart body by hand with boundary "b" and a single part named avatar, closed by
	 * --b--, and returns only the status code.
	 */
	private static int putAvatar(String user, byte[] image, String credentials) throws Exception {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.writeBytes(("--b\r\nContent-Disposition: form-data; name=\"avatar\"; filename=\"a.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes());
		body.writeBytes(image);
		body.writeBytes("\r\n--b--\r\n".getBytes());
		return melnevo.send(HttpRequest.newBuilder(melnevo.uri("api/users/" + user + "/avatar"))
				.header("Content-Type", "multipart/form-data; boundary=b")
				.PUT(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())), credentials).statusCode();
	}
}
