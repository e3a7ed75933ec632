/*
 * Serializable holder for one JCM string, the object WalletSocketHandler reads from its socket.
 */
package javax.commerce.connection;

import java.io.Serializable;

public class WireJCM implements Serializable {
  private String jcm;
  
  public WireJCM() {
    super();}
  
  public WireJCM(String jcm) {
    super();
    this.setJCM(jcm);
  }
  
  public void setJCM(String jcm) {
    this.jcm=jcm;
  }
  
  public String getJCM() {
    return this.jcm;
  }
}
