package javax.commerce.cassette;

import javax.commerce.beans.CommerceBeanEvent;
import javax.commerce.beans.CommerceBeanInfo;

/**
 * Event for registration changes with the id CASSETTE_REGISTERED or BEAN_REGISTERED. The bean
 * class, id and info stay null on a cassette-only event.
 */
public class RegistryEvent extends CommerceBeanEvent {

  /**
   * Id that indicates that the event is about cassette registration.
   */
  public final static int CASSETTE_REGISTERED = 0x01;
  /**
   * Id that indicates that the event is about commerce bean registration.
   */
  public final static int BEAN_REGISTERED     = 0x02;
 
  private CassetteDescriptor cid;
  private Class beanClass;
  private BeanID beanID;
  private CommerceBeanInfo beanInfo;

  /**
   * Create a RegistryEvent related to a cassette registration.
   * @param source The bean that is the source of the event.
   * @param id The type of event that is being generated
   * @param cid The cassette concerned
   */
  public RegistryEvent(Object source, int id, CassetteDescriptor cid) {
    super(source, id);
    this.cid = cid;
  }

  /**
   * Create a RegistryEvent related to a commerce bean registration.
   * @param source The bean that is the source of the event.
   * @param id The type of event that is being generated
   * @param cid The cassette concerned
   * @param clazz The class of the bean
   * @param beanID The id of the bean
   * @param beanInfo The info of the bean
   */
  public RegistryEvent(Object source, int id, CassetteDescriptor cid, Class clazz,
                       BeanID beanID,    CommerceBeanInfo beanInfo) {
    super(source, id);
    this.cid = cid;
    this.beanClass = clazz;
    this.beanID = beanID;
    this.beanInfo = beanInfo;
  }
  
  /**
   * Carries a bean class but no bean id or info, so getBeanID and getCommerceBeanInfo return null
   * for such an event.
   */
  public RegistryEvent(Object source, int id, CassetteDescriptor cid, Class targetbeanClass) {
      super(source, id);
      this.cid = cid;
      beanClass =  targetbeanClass;
    }

  public CassetteDescriptor getCassetteDescriptor() { return cid; }
  public Class getBeanClass() { return beanClass; }
  public BeanID getBeanID()   { return beanID; }
  public CommerceBeanInfo getCommerceBeanInfo() { return beanInfo; }

}
