#!/usr/bin/perl
# Writes the script that patches an additional OMS the way this OMS was patched:
#   createAddOMSScript.pl <oms home> <apply|rollback> <patch location, or the patch ids to roll back>
#       <scripts dir> <system patch rollback: true|false> <stack patch: 0|1> [<-jdk_update location>]
# The script, <oms home>/.omspatcher_storage/oms_session/<scripts dir>/addOMSPatcherScript.sh, is
# copied to the additional OMS and run there with ORACLE_HOME set to that OMS home. It runs that
# home's OMSPatcher/omspatcher with the same operation and patch, binaries only (-bitonly: the
# primary OMS has patched the repository), or as a stack patch (-spb_patch); the options it is given
# (for example -silent -property_file <file>) are passed on.
use strict;
use warnings;
use File::Path qw(make_path);

my ($omsHome, $operType, $patch, $scriptDir, $systemPatchRollback, $spbFlag, $jdkUpdate) = @ARGV;
die "usage: createAddOMSScript.pl <oms home> <apply|rollback> <patch> <scripts dir> <true|false> <0|1> [<jdk location>]\n"
    unless defined $spbFlag && ($operType eq 'apply' || $operType eq 'rollback');

my @args = ($operType);
if ($operType eq 'apply') {
    push @args, $patch;
} else {
    push @args, ($systemPatchRollback eq 'true' ? '-systemid' : '-id'), $patch;
}
push @args, ($spbFlag eq '1' ? '-spb_patch' : '-bitonly');
push @args, '-jdk_update', $jdkUpdate if defined $jdkUpdate && $jdkUpdate ne '';

# Single quotes keep each argument as it is in the shell; a quote inside becomes '\''.
my $command = join(' ', map { my $a = $_; $a =~ s/'/'\\''/g; "'$a'" } @args);

my $dir = "$omsHome/.omspatcher_storage/oms_session/$scriptDir";
make_path($dir);
my $script = "$dir/addOMSPatcherScript.sh";
open(my $out, '>', $script) or die "Cannot write $script: $!\n";
print $out <<"SCRIPT";
#!/bin/sh
# Patches this additional OMS the way the OMS of $omsHome was patched
# (written by createAddOMSScript.pl). Run it with ORACLE_HOME set to the OMS home of this
# additional OMS; its options (for example -silent -property_file <file>) are passed on.
: "\${ORACLE_HOME:?Set ORACLE_HOME to the OMS home of this additional OMS}"
exec "\$ORACLE_HOME/OMSPatcher/omspatcher" $command "\$@"
SCRIPT
close($out) or die "Cannot write $script: $!\n";
chmod(0755, $script);
print "Created $script\n";
