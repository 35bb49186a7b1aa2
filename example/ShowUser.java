/*
 * Example: prints the user and the CA properties behind an LTPA token and a session id, as the
 * homepage in authen.properties names them.
 *
 * Run from the project root, after mvn dependency:copy-dependencies:
 *   java -cp "target/classes:target/dependency/*" example/ShowUser.java TOKEN SESSIONID
 */
import com.ibm.authen.AuthenLtpaToken;
import com.ibm.authen.beans.LoginUser;

public class ShowUser {
    public static void main(String[] args) {
        // args[0] is the LTPA token and args[1] the session id; with fewer than two arguments this
        // throws ArrayIndexOutOfBoundsException before any request is sent.
        LoginUser user = new AuthenLtpaToken().authenLtpaTokenCAPropertiesWebService(args[0], args[1]);
        System.out.println("user: " + user.getUserName());
        // Prints "null" when the homepage reply has no "||" part.
        System.out.println("CA properties: " + user.getCaProperties());
    }
}
