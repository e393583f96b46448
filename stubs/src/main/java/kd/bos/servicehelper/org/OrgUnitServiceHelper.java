package kd.bos.servicehelper.org;

/**
 * Stand-in for the platform's org service: the long number separator.
 */
public class OrgUnitServiceHelper {

    public static OrgSeparation getOrgSeparation() {
        return new OrgSeparation();
    }

    public static class OrgSeparation {

        public String getLongNumberSep() {
            return "!";
        }
    }
}
