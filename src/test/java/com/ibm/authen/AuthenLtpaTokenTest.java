/*
 * Each test gets a fresh loopback HttpServer whose /homepage handler records the Cookie header and
 * answers with whatever the test put in reply. startHomepage reloads the shipped settings first
 * and then points the static AuthenLtpaToken.props "homepage" entry at that server; in the other
 * order the forced reload would overwrite the override. Tests call the public lookups and check
 * both the parsed result and the cookie string that reached the server. Because props is static, a
 * setting a test changes, such as read_timeout, lasts until the next @Before reloads it.
 */
package com.ibm.authen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.authen.beans.LoginUser;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * AuthenLtpaToken against a loopback homepage that answers the reply a test sets and keeps the
 * cookie it received.
 */
public class AuthenLtpaTokenTest {
    private final AuthenLtpaToken authen = new AuthenLtpaToken();
    private HttpServer homepage;
    /**
     * Volatile because the server's handler thread reads reply and writes receivedCookie, while
     * the test thread does the opposite.
     */
    private volatile String reply;
    private volatile String receivedCookie;

    @Before
    public void startHomepage() throws Exception {
        // Port 0 lets the OS choose a free port, and the real port is read back from getAddress
        // when the homepage URL is built.
        homepage = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        homepage.createContext("/homepage", exchange -> {
            receivedCookie = exchange.getRequestHeaders().getFirst("Cookie");
            // A test must set reply before it triggers a request, because the handler encodes
            // reply on every call.
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        homepage.start();
        authen.loadProps(true);
        AuthenLtpaToken.props.setProperty("homepage",
                "http://127.0.0.1:" + homepage.getAddress().getPort() + "/homepage");
    }

    @After
    public void stopHomepage() {
        homepage.stop(0);
    }

    private static HttpServletRequest request(String cookie) {
        HttpServletRequest request = mock(HttpServletRequest.class);
        // Only Host and Cookie are listed, so these are the only headers the code under test can
        // see.
        when(request.getHeaderNames()).thenReturn(Collections.enumeration(Arrays.asList("Host", "Cookie")));
        when(request.getHeader("Host")).thenReturn("app.example");
        when(request.getHeader("Cookie")).thenReturn(cookie);
        return request;
    }

    @Test
    public void userNameForTokenAndSessionId() {
        reply = "[USER]alice";
        assertEquals("alice", authen.authenLtpaTokenWebService("tok1", "sess1"));
        // The session id fills both JSESSIONID and SESSIONID2, with the token placed between them
        // and every pair ending in ";".
        assertEquals("JSESSIONID=sess1;LTPATOKEN=tok1;SESSIONID2=sess1;", receivedCookie);
    }

    @Test
    public void userNameForRequestRewritesJsessionid() {
        reply = "[USER]bob";
        assertEquals("bob", authen.authenLtpaTokenUserByRequest(request("JSESSIONID=old; SESSIONID2=sess2; LTPATOKEN=tok2")));
        // The incoming JSESSIONID=old is replaced by the SESSIONID2 value, and the other cookies
        // keep their order, lose the space after ";" and each end with ";".
        assertEquals("JSESSIONID=sess2;SESSIONID2=sess2;LTPATOKEN=tok2;", receivedCookie);
    }

    @Test
    public void loginUserForTokenAndSessionId() {
        reply = "[USER]alice||CN=alice,O=example";
        LoginUser user = authen.authenLtpaTokenCAPropertiesWebService("tok1", "sess1");
        assertEquals("alice", user.getUserName());
        assertEquals("CN=alice,O=example", user.getCaProperties());
    }

    @Test
    public void loginUserForRequest() {
        reply = "[USER]bob||CN=bob";
        // With no JSESSIONID in the request, one carrying the SESSIONID2 value is added in front.
        LoginUser user = authen.authenLtpaTokenCAPropertiesByRequest(request("SESSIONID2=sess2; LTPATOKEN=tok2"));
        assertEquals("bob", user.getUserName());
        assertEquals("CN=bob", user.getCaProperties());
        assertEquals("JSESSIONID=sess2;SESSIONID2=sess2;LTPATOKEN=tok2;", receivedCookie);
    }

    @Test
    public void loadPropsReadsShippedSettingsAndRereadsOnlyWhenForced() throws Exception {
        authen.loadProps(true);
        assertEquals("http://localhost:9080/homepage", AuthenLtpaToken.props.getProperty("homepage"));
        assertEquals("3000", AuthenLtpaToken.props.getProperty("connect_timeout"));
        assertEquals("5000", AuthenLtpaToken.props.getProperty("read_timeout"));
        assertEquals("UTF-8", AuthenLtpaToken.props.getProperty("encodig"));
        AuthenLtpaToken.props.setProperty("homepage", "changed");
        // A non-forced load keeps the props already in memory, so the change survives; only the
        // forced load restores the value from the file.
        authen.loadProps(false);
        assertEquals("changed", AuthenLtpaToken.props.getProperty("homepage"));
        authen.loadProps(true);
        assertEquals("http://localhost:9080/homepage", AuthenLtpaToken.props.getProperty("homepage"));
    }

    @Test
    public void caPropertiesSplit() {
        reply = "[USER]carol";
        // Without "||" the CA properties stay null, while "||" with nothing after it gives the
        // empty string.
        assertNull(authen.authenLtpaTokenCAPropertiesWebService("t", "s").getCaProperties());
        reply = "[USER]carol||";
        LoginUser user = authen.authenLtpaTokenCAPropertiesWebService("t", "s");
        assertEquals("carol", user.getUserName());
        assertEquals("", user.getCaProperties());
    }

    @Test
    public void markerIsFoundAfterLeadingTextAndBeforeLineBreak() {
        // The marker need not start the reply, and a trailing CRLF does not become part of the CA
        // properties.
        reply = "\n<p>[USER]dave";
        assertEquals("dave", authen.authenLtpaTokenWebService("t", "s"));
        reply = "[USER]dave||CN=dave\r\n";
        LoginUser user = authen.authenLtpaTokenCAPropertiesWebService("t", "s");
        assertEquals("dave", user.getUserName());
        assertEquals("CN=dave", user.getCaProperties());
    }

    @Test
    public void noUserWithoutMarkerUnreachableHomepageOrBadSettings() throws Exception {
        reply = "<html>Please sign in.</html>";
        // A reply without the "[USER]" marker yields "", not null.
        assertEquals("", authen.authenLtpaTokenWebService("t", "s"));

        int closedPort;
        // Binding port 0 and then closing the socket leaves a port that is most likely closed, so
        // the connection is refused and the lookup again yields "".
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        AuthenLtpaToken.props.setProperty("homepage", "http://127.0.0.1:" + closedPort + "/homepage");
        assertEquals("", authen.authenLtpaTokenWebService("t", "s"));

        // A non-numeric read timeout does not throw out of the lookup; it still returns a
        // LoginUser, and its user name is "".
        AuthenLtpaToken.props.setProperty("read_timeout", "soon");
        assertEquals("", authen.authenLtpaTokenCAPropertiesWebService("t", "s").getUserName());
    }
}
