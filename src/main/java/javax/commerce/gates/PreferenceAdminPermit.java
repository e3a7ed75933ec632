package javax.commerce.gates;

import java.util.NoSuchElementException;

import javax.commerce.cassette.BeanID;
import javax.commerce.database.Blob;

/**
 * <code> PreferenceUserPermit </code> will retrieve the current
 * preference Blob.  A PreferenceUser can read but cannot write
 * their own profile (hence, this permit).
 * 
 */

public interface PreferenceAdminPermit  extends PreferenceUserPermit {

/**
 * delete a field preference
 * @param fid the field identifier <em>must be unique within the container</em>
 * @return a boolean value indicating success 
 */
  public boolean delete(String fid) throws NoSuchElementException;

/**
 * write the profile
 * @param fid the field identifier <em>must be unique within the container</em>
 * @param blob the data to be written (accepts <em> null </em> value to delete)
 * @return a boolean value indicating success
 */

  public boolean	write(String fid, Blob blob) throws Exception;

/**
 * write the profile
 * @param fid the field identifier <em>must be unique within the container</em>
 * @param beanid the BeanID
 * @param blob the data to be written  (accepts <em> null </em> value to delete)
 * @return a boolean value indicating success
 */
  public boolean	write(String fid, BeanID beanid, Blob blob) throws Exception;

/**
 * get the beanID for the field preference
 * @param fid the field ID
 * @return the BeanID of the field preference
 */
  public String getBeanID(String fid);

}

//end public interface PreferenceAdminPermit
