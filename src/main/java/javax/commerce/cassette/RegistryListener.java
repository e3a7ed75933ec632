package javax.commerce.cassette;

import java.util.EventListener;

/**
 * Listeners are chained through RegistryMulticaster, which forwards every method to both of its
 * halves, so each listener receives all four kinds of event.
 */
public  interface RegistryListener extends EventListener {

  /**
   * Method invoked when a cassette is registered. Cassettes can be registered or unregistered
   * as the run-time changes.
   * @param event Contains information about the cassette registered
   * @see RegistryEvent#getCassetteDescriptor
   */
  void cassetteRegistered(RegistryEvent event);

  /**
   * Method invoked when a cassette is unregistered. Cassettes can be registered or unregistered
   * as the run-time changes.
   * @param event Contains information about the cassette unregistered
   * @see RegistryEvent#getCassetteDescriptor
   */
  void cassetteUnRegistered(RegistryEvent event);

  /**
   * Method invoked when a commerce bean is registered. Many commerce beans can exist
   * in one cassette, and some may implement common base classes.
   * @param event Describes the commerce bean registered
   * @see RegistryEvent#getCassetteDescriptor
   * @see RegistryEvent#getBeanClass
   * @see RegistryEvent#getBeanID
   * @see RegistryEvent#getCommerceBeanInfo
   */
  void beanRegistered(RegistryEvent event);

  /**
   * Method invoked when a commerce bean is unregistered. 
   * @param event Describes the commerce bean unregistered
   * @see RegistryEvent#getCassetteDescriptor
   * @see RegistryEvent#getBeanClass
   */
  void beanUnRegistered(RegistryEvent event);

}
