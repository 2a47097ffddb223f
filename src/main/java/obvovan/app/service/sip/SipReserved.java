/*
 * Declares an empty package-private class with no fields or methods.
 */
package obvovan.app.service.sip;

class SipReserved {
}
