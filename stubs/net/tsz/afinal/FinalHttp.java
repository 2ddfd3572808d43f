// Stand-in for the afinal library's HTTP client: only the constructor is used.
package net.tsz.afinal;

public class FinalHttp {
}
