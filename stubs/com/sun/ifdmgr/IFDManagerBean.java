// Stand-in for com.sun.ifdmgr.IFDManagerBean (the host's card reader manager
// bean): the bean that stands for the machine's card readers. The readers
// themselves are javax.smartcard.IFDRegistry's; this bean adds nothing the
// wallet calls, and subclasses give it their own context handling.
package com.sun.ifdmgr;

public class IFDManagerBean {
    public IFDManagerBean() {
    }
}
