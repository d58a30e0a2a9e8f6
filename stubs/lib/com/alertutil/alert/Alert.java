// Stand-in for the outside library's com.alertutil.alert.Alert: the base class of the app's SnackBar.
package com.alertutil.alert;

public class Alert {
}
