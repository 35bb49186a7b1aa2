/*
 * Resolves a user name from an LTPA token by sending the caller's cookies in a GET request to the
 * URL under the "homepage" key and taking the text after the "[USER]" marker in the reply. One
 * path builds the cookie string from a token and session id. The other copies the servlet
 * request's Cookie header and rewrites it with parseCookie. Both reach getUserNameByUrl, which
 * loads the shared static props once and then sends through UrlNetConnectionImpl. The CA variants
 * split that name at "||" into a LoginUser, and configuration or network errors there give an
 * empty name.
 */
package com.ibm.authen;

import com.ibm.authen.beans.LoginUser;
import com.ibm.authen.util.http.HttpParameter;
import com.ibm.authen.util.http.INetConnect;
import com.ibm.authen.util.http.impl.UrlNetConnectionImpl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

public class AuthenLtpaToken {
    private static final long serialVersionUID = 3297763384996370939L;
    protected Logger logger = Logger.getInstance();
    private static final String USER = "[USER]";
    public static Properties props = null;

    /**
     * 此方法不推荐使用
     * @param LTPATOKEN
     * @return
     */
    @Deprecated
    public String authenLtpaTokenWebService(String LTPATOKEN) {
        // Returns null without contacting the server.
        return null;
    }

    public String authenLtpaTokenWebService(String LTPATOKEN,String sessionid2) {
         
        String userName="";
        HttpParameter hp=new HttpParameter();
        // The session id fills both JSESSIONID and SESSIONID2, so token "t" and id "s" give
        // "JSESSIONID=s;LTPATOKEN=t;SESSIONID2=s;".
        String cookie= "JSESSIONID="+sessionid2+";"+"LTPATOKEN="+LTPATOKEN+";"+"SESSIONID2="+sessionid2+";";
        hp.setCookie(cookie);
        
        userName=getUserNameByUrl(hp);
        
        
        
        return userName;
    }

    public String authenLtpaTokenUserByRequest(HttpServletRequest request) {
        String userName = "";
        HttpParameter hp = new HttpParameter();
        hp.setCookie(request);
        // Must follow setCookie, because parseCookie rewrites the header string that setCookie
        // copied from the request.
        hp.parseCookie();
        userName = getUserNameByUrl(hp);
        
        return userName;
    }
    
    private String getUserNameByUrl(HttpParameter hp){
      
        String userName = "";
        /**
         * 读取配置文件
         */
        String url = new String();
        try {
            // Reads the file only on the first call; a missing timeout key makes parseInt throw,
            // which the catch below turns into an empty name.
            loadProps(false);
            url = props.getProperty("homepage");
            String connect_timeout = props.getProperty("connect_timeout");
            String read_timeout = props.getProperty("read_timeout");
            String encoding = props.getProperty("encodig");
            hp.setConnectionTimeout(Integer.parseInt(connect_timeout));
            hp.setSoTimeout(Integer.parseInt(read_timeout));
            hp.setEncoding(encoding);
            hp.setUrl(url);
        } catch (Exception e) {
            logger.debug("Configger file get error.");
            return "";
        }

        INetConnect netconnect = new UrlNetConnectionImpl();

        String line = "";
        try {
            line = netconnect.httpGet(hp);
            // The name starts right after "[USER]", wherever it stands, and surrounding whitespace
            // is cut; "[USER]alice", "\n[USER]alice" and "[USER]alice\n" all yield "alice".
            if (line.indexOf(USER) >= 0) {
                userName = line.substring(line.indexOf(USER) + USER.length()).trim();
            }
        } catch (IOException e) {

            // After a network failure userName stays "", so callers cannot tell it from an unknown
            // user.
            logger.debug("Network ERROR! Please contact your administrator, and check the network");
        }
        return userName;
    }

    public LoginUser authenLtpaTokenCAPropertiesWebService(String LTPATOKEN,String sessionid2) {
        LoginUser loginUser = new LoginUser();
        
        String userInfo = authenLtpaTokenWebService(LTPATOKEN,sessionid2);
        // The separator must not start the string: "alice||ou=x" gives name "alice" and CA "ou=x",
        // while "||x" becomes the whole name. With limit -1, "alice||" keeps an empty CA string,
        // and in "a||b||c" the part "c" is dropped.
        if (userInfo.indexOf("||") > 0) {
            String[] userInfos = userInfo.split("\\|\\|", -1);
            loginUser.setUserName(userInfos[0]);
            loginUser.setCaProperties(userInfos[1]);
        } else {
            loginUser.setUserName(userInfo);
            loginUser.setCaProperties(null);
        }
        return loginUser;
    }

    public LoginUser authenLtpaTokenCAPropertiesByRequest(HttpServletRequest request) {
        LoginUser loginUser=new LoginUser();
        // Same split rule as the web service variant above.
        String userInfo=authenLtpaTokenUserByRequest(request);
        if(userInfo.indexOf("||")>0){
            String[] userInfos=userInfo.split("\\|\\|", -1);
            loginUser.setUserName(userInfos[0]);
            loginUser.setCaProperties(userInfos[1]);
        }else{
            loginUser.setUserName(userInfo);
            loginUser.setCaProperties(null);
        }
       
        
        
        return loginUser;
    }
    
    /**
     * 读取配置文件
     * 
     * @param force true 重新读取配置文件,false 读取内存中的配置
     * @throws IOException
     */
    public void loadProps(boolean force) throws IOException {
        // props is replaced only once the file is fully read, so a concurrent caller never sees
        // half-loaded settings; if load fails the previous props stays, and while it is null
        // later calls retry.
        if (props == null || force == true) {
            Properties loaded = new Properties();
            // The name is resolved next to this class's package on the classpath; if the file is
            // absent the stream is null, load throws, and getUserNameByUrl treats that as a
            // configuration error.
            try (InputStream ips = AuthenLtpaToken.class.getResourceAsStream("authen.properties")) {
                loaded.load(ips);
            }
            props = loaded;
            
            
        }
    }

}
