// Stand-in for the Open Measurement SDK's service script (the OM SDK is not served): the ad SDK
// hands this text to each native ad session it opens; it measures nothing.
var omidService = { version: "stand-in" };
