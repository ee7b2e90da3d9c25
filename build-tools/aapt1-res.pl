#!/usr/bin/perl
# Rewrites a copy of a library's res/ folder in place so that aapt 1 can link it:
# <id name="x"/> as <item type="id">, no format= on <attr name="android:...">, forward "@id/ as "@+id/
# outside values, percent dimens as fractions, and Material's <macro> expanded where it is used.
use strict; use warnings; use File::Find;
my $dir = shift or die "usage: aapt1-res.pl <res dir>\n";
my (@files, %macro, %fraction);
find(sub { push @files, $File::Find::name if /\.xml$/ }, $dir);
sub slurp { local $/; open my $f, '<:raw', $_[0] or die "$_[0]: $!"; my $s = <$f>; close $f; $s }
sub spit { open my $f, '>:raw', $_[0] or die "$_[0]: $!"; print $f $_[1]; close $f }
for my $p (@files) {
    next unless $p =~ m{/values[^/]*/[^/]+$};
    my $s = slurp($p);
    while ($s =~ m{<macro\s+name="([^"]+)"\s*>(.*?)</macro>}gs) { $macro{$1} = $2 }
    while ($s =~ m{<dimen\s+name="([^"]+)"\s*>\s*-?[\d.]+%p?\s*</dimen>}g) { $fraction{$1} = 1 }
}
for my $p (@files) {
    my $s = slurp($p); my $o = $s;
    if ($p =~ m{/values[^/]*/[^/]+$}) {
        $s =~ s{<macro\s+name="[^"]+"\s*>.*?</macro>\s*}{}gs;
        $s =~ s{<id\s+name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        $s =~ s{<id\s+name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        $s =~ s{<attr\s+((?:format="[^"]*"\s+)?)name="(android:[^"]+)"(\s+format="[^"]*")?}{<attr name="$2"}g;
        $s =~ s{<dimen\s+name="([^"]+)"\s*>\s*(-?[\d.]+%p?)\s*</dimen>}{<item name="$1" type="fraction">$2</item>}g;
    } else {
        $s =~ s{"\@id/}{"\@+id/}g;
    }
    $s =~ s{\@dimen/([A-Za-z0-9_.]+)}{exists $fraction{$1} ? "\@fraction/$1" : "\@dimen/$1"}ge;
    $s =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $macro{$1} ? $macro{$1} : "\@macro/$1"}ge for 1 .. 3;
    spit($p, $s) if $s ne $o;
}
