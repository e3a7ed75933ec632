package javax.commerce.cassette;

import sunw.hotjava.bean.BeanPolicy;

/**
 * ExtendedHJSecurityManager - the default bean policy, unchanged.
 */

public final class ExtendedHJSecurityManager extends BeanPolicy {
}
